// The example program: main builds a point and a list and asks util.js to describe them.
function main() {
  var point = {x: 1, y: 2};
  var list = [10, 20, 30];
  var label = describe(point, list);
  console.log(label);
}

main();
